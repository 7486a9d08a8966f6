package app.nav

import com.talvarex.evrorex.utils.ClickThrottle
import l5.b1_2

fun b1_2.navigateWithArgs(
    route: String, parameters: Array<Any> = emptyArray(), clearBackStack: Boolean = true,
) {
    // A rejected tryAcquire drops the whole call, F() included.
    if (!ClickThrottle.tryAcquire()) return
    if (clearBackStack) {
        F()
    }
    // Example: "CATEGORY" with [3, "en"] navigates to "CATEGORY/3/en".
    if (parameters.isEmpty()) {
        navigate(route)
    } else navigate(
        route + "/" + parameters.joinToString(
            "/",
            transform = {it.toString()})
    )
}

fun b1_2.navigateTo(route: String) {
    if (!ClickThrottle.tryAcquire()) return
    navigate(route)
}
