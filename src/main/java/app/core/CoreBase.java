/*
 * Public subclass of Base that adds no fields or methods.
 */
package app.core;

import base.Base;

public class CoreBase extends Base {
}
