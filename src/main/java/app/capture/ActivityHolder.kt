/*
 * Gives FrameCaptureRequest three aliases, so values under any of these names are one type and mix
 * freely.
 */
package app.capture

/** The per-capture request is reached under this name by the capturers. */
typealias ActivityHolder = FrameCaptureRequest

/** The same request, under the names the capture attempt and the renderer use. */
typealias UploadSuccess = FrameCaptureRequest
typealias CaptureRequest = FrameCaptureRequest
