/*
 * Calls apply only for two or more arguments headed by a Function, else returns null.
 */
package com.calrolin.framework.function;

public abstract class FFunction extends Function{
	public Object call(Object... args) {
		if( args.length>=2 && args[0] instanceof Function )
			return super.call(args);
		else return null;
	}
}
