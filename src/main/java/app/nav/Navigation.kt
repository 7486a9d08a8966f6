/*
 * Wraps NavController navigation behind ClickThrottle.tryAcquire, so rapid repeat taps are
 * dropped; navigateWithArgs can also pop the current entry first and appends arguments as path
 * segments.
 */
package app.nav

import com.talvarex.evrorex.utils.ClickThrottle
import androidx.navigation.NavController

fun NavController.navigateWithArgs(
    route: String, parameters: Array<Any> = emptyArray(), clearBackStack: Boolean = true,
) {
    // A rejected tryAcquire drops the whole call, popBackStack() included.
    if (!ClickThrottle.tryAcquire()) return
    if (clearBackStack) {
        popBackStack()
    }
    // For example, route "CATEGORY" with parameters [3, "a"] becomes "CATEGORY/3/a".
    if (parameters.isEmpty()) {
        navigate(route)
    } else navigate(
        route + "/" + parameters.joinToString(
            "/",
            transform = {it.toString()})
    )
}

fun NavController.navigateTo(route: String) {
    if (!ClickThrottle.tryAcquire()) return
    navigate(route)
}
