/*
 * A state reducer that records the lookup result for an email. When that email is Available and
 * the current name is unusable, it also proposes a generated nickname.
 */
package com.bellefen.development.tacticsfrenzy.screens.login

class SetValidatedEmailStateLambda(private val newEmail: String, private val emailResult: ValidationResult): Function1<LoginScreenState, LoginScreenState> {
    override fun invoke(prevState: LoginScreenState): LoginScreenState {
        // plus returns a new map, and any existing entry for newEmail is replaced by the new
        // result.
        val results = prevState.emailResults.plus(Pair(newEmail, emailResult))
        var newName: String? = null
        // A name is generated only if the current one fails its format check or is already
        // NotAvailable.
        if(emailResult ==  ValidationResult.Available && (!prevState.nameState.validFormat || prevState.nameState.validationResult == ValidationResult.NotAvailable)) {
            val email = prevState.email
            val piece = prevState.imageResource.pieceType
            newName = email.split("@").firstOrNull()?.let { "$it-the-${adjectives.random()}-${piece.pieceName}"
            }
            // A generated name that fails Utils.isValidName is dropped, so the old name is kept.
            if(newName == null || !Utils.isValidName(newName))
                newName = null
        }
        return if(newName == null)
            prevState.copy(
                emailResults = results
            )
        else prevState.copy(
            name = newName,
            emailResults = results
        )
    }
}
