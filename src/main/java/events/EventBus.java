/*
 * Lets callers subscribe and unsubscribe listener functions keyed by an event's Kotlin class, and
 * bind a payload class and serializer to an event class.
 */
package events;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public interface EventBus {
    void subscribe(KClass eventClass, Function1 listener);

    void unsubscribe(KClass eventClass, Function1 listener);

    void bind(KClass eventClass, KClass payloadClass, KSerializer serializer);
}
