package cc

import kotlinx.serialization.KSerializer as a_2
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor as e_2
import kotlinx.serialization.encoding.Decoder as b_2
import kotlinx.serialization.encoding.Encoder as p_2
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject as x_2

object z_2 : a_2<x_2> {
    @JvmField
    val b: e_2 = x_2.serializer().descriptor

    override fun deserialize(decoder: b_2): x_2 {
        decoder as JsonDecoder
        val map = MapSerializer(String.serializer(), JsonElement.serializer()).deserialize(decoder)
        return x_2(map)
    }

    /**
     * The encoder check runs on the encoder before the value is written, mirroring the decoder check in deserialize().
     */
    override fun serialize(encoder: p_2, value: x_2) {
        encoder as JsonEncoder
        MapSerializer(String.serializer(), JsonElement.serializer()).serialize(encoder, value)
    }

    override val descriptor: e_2 get() = b
}
