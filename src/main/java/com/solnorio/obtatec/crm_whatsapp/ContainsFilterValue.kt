/*
 * Wraps a filter operand as a function so that it is encoded only when invoked, using encode
 * settings copied from the supplied FilterBuilder; the result is either the special value itself
 * or whatever the encoder produced.
 */
package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.firestore.FilterBuilder
import dev.gitlive.firebase.firestore.isSpecialValue
import dev.gitlive.firebase.internal.EncodeSettingsImpl
import dev.gitlive.firebase.internal.FirebaseEncoderImpl
import dev.gitlive.firebase.internal.buildEncodeSettings
import dev.gitlive.firebase.internal.copyFrom

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.serializer

private class ContainsFilterValue(
    private val value: Any?,
    private val builder: FilterBuilder
) : () -> Any? {
    override fun invoke(): Any? {
        // Special Firestore values pass through; anything else is encoded with the builder's settings
        val encoded = if (value != null && isSpecialValue(value)) {
            value
        } else {
            // A fresh settings object is built on every invocation and copied from the builder, so
            // the encoding follows however that builder is configured.
            val settings = EncodeSettingsImpl.Builder().apply { copyFrom(builder) }.buildEncodeSettings()
            value?.let {
                val encoder = FirebaseEncoderImpl(settings)
                @Suppress("UNCHECKED_CAST")
                encoder.encodeSerializableValue(String.serializer() as SerializationStrategy<Any>, it)
                encoder.value
            }
        }
        // A null value skips both branches and yields null, so this assertion throws
        // NullPointerException; callers must supply a non-null value.
        return encoded!!
    }
}
