/*
 * A single-value enum, so LATIN is the only script that can be chosen.
 */
package language

/** Script of the text that the AI text occlusion engine looks for. */
enum class Language {
    LATIN
}
