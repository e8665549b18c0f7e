/*
 * Fixed set of video and audio codec identifiers, carrying no extra data.
 */
package app.session;

/**
 * Enumeration of codec types.
 */
public enum CodecType {
    MPEG2,
    PRORES,
    H264,
    J2K,
    MPEG4,
    DV,
    VC3,
    V210,
    ALAW,
    AC3,
    MP3,
    MP2,
    DTS,
    PCM_DVD,
    TRUEHD
}
