/*
 * Chess pieces for the login icon, plus a word list for proposed names; IconState builds its
 * drawable name from the piece and a number.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

/**
 * The chess pieces the login screen shows; each has the drawables <pieceName>_1 to
 * <pieceName>_<imageResourceLimit>.
 */
enum class PieceType(val pieceName: String, val imageResourceLimit: Int) {
    KING("king", 2),
    QUEEN("queen", 2),
    ROOK("rook", 2),
    BISHOP("bishop", 2),
    KNIGHT("knight", 2),
    PAWN("pawn", 2)
}

data class IconState(
    val pieceType: PieceType,
    val pieceName: String,
    val number: Int
) {
    /**
     * For pieceName "rook" and number 2 this gives rook_2.
     */
    val drawableName get() = "${pieceName}_$number"
}

/** For the names proposed from an email. */
val adjectives = listOf("bold", "brave", "clever", "daring", "fearless", "quick", "sly", "swift", "wise")
