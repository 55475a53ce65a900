/*
 * Models the accessory families as a closed set, so a `when` over it can cover every case without
 * an else branch. Mock is a singleton; each other family is a data class holding a nullable model
 * from its own nested enum.
 */
package io.mpos.shared.accessories

sealed class AccessoryFamily {
    object Mock: AccessoryFamily()
    /**
     * Data class equality compares the model too, so BBPOS(null) is not equal to
     * BBPOS(Type.WisePad).
     */
    data class BBPOS(val type: Type?): AccessoryFamily() {
        enum class Type {
            WisePad,
            Chipper,
        }
    }
    data class VerifoneVipa(val type: Type?): AccessoryFamily() {
        enum class Type {
            E355,
            VX820,
        }
    }
    data class VerifoneESeries(val type: Type?): AccessoryFamily() {
        enum class Type {
            E315,
            E335,
        }
    }
    data class Miura(val type: Type?): AccessoryFamily() {
        enum class Type {
            Shuttle,
            M010,
            M007,
        }
    }
    data class Ingenico(val type: Type?): AccessoryFamily() {
        enum class Type {
            Link2500,
            Lane3000,
            Lane5000,
            Move5000,
        }
    }
}
