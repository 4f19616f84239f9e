/*
 * Int codes for image picking, cropping and download progress, plus preference and log names.
 */
package cc;

public interface CS {

	int CAMERA = 1;

	int GALLERY = 2;

	int CAMERA_CORP = 3;

	int IMAGE_COMPRESS = 20;

	String SHARE_PREFER = "RentaRex_SP";

	String APP_TAG = "RentaRex";
	
	int CROP = 4;
	
	int DOWN_UPDATE = 1;
	int DOWN_OVER = 2;

	/**
	 * Equals CROP, so the two codes cannot both appear as case labels in one switch.
	 */
	int SHOW_CAMERA = 4;

	int SHOW_GALLERY = 5;
	
}
