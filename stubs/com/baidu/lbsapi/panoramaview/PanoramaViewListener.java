package com.baidu.lbsapi.panoramaview;

/**
 * Stand-in for the Baidu panorama SDK's listener (the SDK is a native renderer that is not
 * served): the events PanoView handles. The stand-in PanoramaView loads no imagery and sends none.
 */
public interface PanoramaViewListener {

	void onLoadPanoramaError(String error);

	void onCustomMarkerClick(String key);

	void onDescriptionLoadEnd(String description);

	void onLoadPanoramaBegin();

	void onLoadPanoramaEnd(String json);

	void onMessage(String message, int type);

	void onMoveEnd();

	void onMoveStart();
}
