/*
 * Holds one constant array of classpath paths to PNG images under /ui2/, numbered c_00 to c_44
 * with some numbers absent, so other code can pick an image by its array position.
 */
package unnamed;

public interface ImagePaths {
	
	/**
	 * Position and file number match only up to 33; position 34 holds c_36 and position 35 holds
	 * c_40.
	 */
	public static final String[] imagePaths = {
		"/ui2/c_00.png", "/ui2/c_01.png", "/ui2/c_02.png", "/ui2/c_03.png",
		"/ui2/c_04.png", "/ui2/c_05.png", "/ui2/c_06.png",
		"/ui2/c_07.png", "/ui2/c_08.png", "/ui2/c_09.png",
		"/ui2/c_10.png", "/ui2/c_11.png", "/ui2/c_12.png", 
		"/ui2/c_13.png", "/ui2/c_14.png", "/ui2/c_15.png",
		"/ui2/c_16.png", "/ui2/c_17.png", "/ui2/c_18.png", 
		"/ui2/c_19.png", "/ui2/c_20.png", "/ui2/c_21.png",
		"/ui2/c_22.png", "/ui2/c_23.png", "/ui2/c_24.png", 
		"/ui2/c_25.png", "/ui2/c_26.png", "/ui2/c_27.png",
		"/ui2/c_28.png", "/ui2/c_29.png", "/ui2/c_30.png", 
		"/ui2/c_31.png", "/ui2/c_32.png", "/ui2/c_33.png",
		"/ui2/c_36.png", "/ui2/c_40.png", "/ui2/c_41.png", 
		"/ui2/c_42.png", "/ui2/c_43.png", "/ui2/c_44.png"
		};
	
}
