package app.session

/** Base of the verification events (VerificationFailed). */
abstract class VerificationEvent
