/*
 * Empty subclass of CoreBase, so all its behavior comes from Base.
 */
package app.core;

public class CoreImpl extends CoreBase {
}
