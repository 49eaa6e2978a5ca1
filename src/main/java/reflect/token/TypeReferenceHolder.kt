package reflect.token

import kotlin.reflect.jvm.internal.impl.descriptors.a_2

public object TypeReferenceHolder {

    /**
     * The anonymous subclass keeps Any in its generic superclass signature, which a plain instance
     * would lose to erasure.
     */
    public val typeReference: a_2.a_3<Any> =
        object: a_2.a_3<Any>() {}
}
