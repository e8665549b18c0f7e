package com.uxcam.datamodel

/** Size holder: [a] is the size in KB-derived units set through setSizeInKb, [b] a second size. */
class b_2 {
    @JvmField
    var a: Double = 0.0

    @JvmField
    var b: Double = 0.0
}
