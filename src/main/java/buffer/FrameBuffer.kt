package buffer

/** The frame buffer slot of AppComponent is the marker pipeline's buffer (OcclusionManager.overlayPipeline builds it). */
typealias FrameBuffer = app.buffer.BoundedBuffer
