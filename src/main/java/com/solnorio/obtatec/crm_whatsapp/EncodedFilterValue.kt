/*
 * Supplies a Firestore filter value lazily: when invoked, it passes special values through
 * unchanged and otherwise encodes the value as a String, using encode settings copied from the
 * filter builder.
 */
package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom
import kotlinx.serialization.builtins.serializer

class EncodedFilterValue(
    private val value: Any?,
    private val filterBuilder: FilterBuilder
) : () -> Any {
    override fun invoke(): Any {

        // Los valores especiales de Firestore se devuelven sin codificar
        if (value != null && value.isSpecialValue)
            return value

        // Settings are copied from filterBuilder so this encoding follows that builder's
        // configuration.
        val encodeImpl = EncodeSettingsImpl.Builder()
        encodeImpl.copyFrom(filterBuilder)
        val encoder = FirebaseEncoderImpl(
            encodeImpl.buildEncodeSettings()
        )

        // The value must be a non-null String here; anything else fails the cast.
        encoder.encodeSerializableValue(
            String.serializer(),
            value as String
        )
        return encoder.value!!
    }
}
