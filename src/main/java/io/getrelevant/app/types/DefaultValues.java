package io.getrelevant.app.types;

public class DefaultValues {
	// The default value for the switches for the various applets:
	public static final boolean switchVal = true;
}
