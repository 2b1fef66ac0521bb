// Stand-in for butterknife's Unbinder runtime interface: releases the views a binding set.
package butterknife;

/**
 * Butter Knife's interface also has an EMPTY unbinder, which this stub lacks.
 */
public interface Unbinder {
    void unbind();
}
