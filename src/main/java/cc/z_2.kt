package cc

import V2.u_2
import Yb.a_2
import Zb.e_2
import ac.b_2
import bc.B_2
import dc.p_2

object z_2 : a_2<x_2> {
    @JvmField
    val b: y_2 = y_2.b

    override fun a(decoder: b_2): x_2 {
        u_2.c(decoder)
        @Suppress("UNCHECKED_CAST")
        val map = B_2().a(decoder) as Map<String, Any?>
        return x_2(map)
    }

    /**
     * u_2.a runs on the encoder before the value is written, mirroring u_2.c in a().
     */
    override fun b(encoder: p_2, value: x_2) {
        u_2.a(encoder)
        B_2().b(encoder, value)
    }

    override fun c(): e_2 = b
}
