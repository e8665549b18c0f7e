/*
 * One suspending run per frame; the result may be null.
 */
package capture

/** The frame pipeline a stage runs: one run captures and processes a frame. */
interface FramePipeline {
    suspend fun run(): Any?
}
