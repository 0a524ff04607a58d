/*
 * Base callable whose call simply forwards all arguments to the subclass's apply.
 */
package com.calrolin.framework.function;

public abstract class Function {

	
	
	public Object call(Object... args) //通过添加调用条件
	{
		return apply(args);
	}
	
	protected abstract Object apply(Object... args);
}
