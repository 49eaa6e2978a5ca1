/*
 * Holds one shared Gson TypeToken whose anonymous subclass captures Any.
 */
package reflect.token

import com.google.gson.reflect.TypeToken

public object TypeReferenceHolder {

    public val typeReference: TypeToken<Any> =
        object: TypeToken<Any>() {}
}
