/*
 * Replaces the login screen's piece icon with a different image of the same piece, leaving the
 * rest of the state as it is.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

object ClickedPieceUpdate : (LoginScreenState) -> LoginScreenState {
    override fun invoke(state: LoginScreenState) = state.run {
        copy(
            imageResource = with(imageResource) {
                // Removing the current number makes sure the image changes; with a limit of 1 the
                // set is empty and random() throws.
                val newNumber = (1..pieceType.imageResourceLimit).toSet().minus(number).random()
                IconState(pieceType, pieceName, newNumber)
            },
        )
    }
}
