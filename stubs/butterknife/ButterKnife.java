// Stand-in for butterknife's runtime: bind builds the generated `<TargetClass>_ViewBinding`
// for the target (or its nearest superclass that has one) with the target and the source view.
package butterknife;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ButterKnife {
    private ButterKnife() {
    }

    /** Binds an activity to the views of its window. */
    public static Unbinder bind(Activity target) {
        return bind(target, target.getWindow().getDecorView());
    }

    /** Binds the target's annotated fields and methods to views under the source view. */
    public static Unbinder bind(Object target, View source) {
        // The binding is looked up again by reflection on every call, while Butter Knife caches
        // each class's constructor.
        Constructor<?> constructor = findBindingConstructor(target.getClass());
        try {
            return (Unbinder) constructor.newInstance(target, source);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unable to create binding instance.", cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to invoke " + constructor, e);
        }
    }

    private static Constructor<?> findBindingConstructor(Class<?> targetClass) {
        for (Class<?> cls = targetClass; cls != null; cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            try {
                Class<?> bindingClass = Class.forName(name + "_ViewBinding", true, cls.getClassLoader());
                return bindingClass.getConstructor(cls, View.class);
            } catch (ClassNotFoundException e) {
                // No binding for this class: try its superclass.
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Unable to find binding constructor for " + name + "_ViewBinding", e);
            }
        }
        // Here a target with no binding up to its first android. or java. superclass makes bind
        // throw; Butter Knife instead returns an unbinder that does nothing.
        throw new IllegalStateException("No view binding found for " + targetClass.getName());
    }
}
