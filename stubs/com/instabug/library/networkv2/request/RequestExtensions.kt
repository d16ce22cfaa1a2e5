// Stands in for the host SDK's Request.Builder extension that adds the app token header.
package com.instabug.library.networkv2.request

import com.instabug.library.model.State

/** Adds the IBG-APP-TOKEN header when the state and its app token are non-null. */
fun Request.Builder.getTokenFromState(state: State?): Request.Builder {
    val token = state?.appToken
    if (token != null) addHeader(RequestParameter("IBG-APP-TOKEN", token))
    return this
}
