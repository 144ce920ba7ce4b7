// Stand-in for RongCloud IMLib 2.x io.rong.imlib.MessageTag: names a message type ("app:xxx") and
// says whether it is stored and counted as unread. Flags are bits: ISCOUNTED | ISPERSISTED.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {

    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 2;

    String value();

    int flag() default NONE;
}
