package mapping

/** Maps touch coordinates to recording coordinates; the recording uses screen coordinates, so they stay unchanged. */
class CoordinateMapper
