package buffer

/** Frame buffer slot of AppComponent; nothing builds or reads it there. */
class FrameBuffer
