// Stand-in for the uni-app runtime's JS-method annotation (io.dcloud.feature.uniapp.annotation.UniJSMethod),
// which can't be had here: it marks a module method that JS may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /**
     * Whether the runtime calls the method on the UI thread.
     */
    boolean uiThread() default true;
}
