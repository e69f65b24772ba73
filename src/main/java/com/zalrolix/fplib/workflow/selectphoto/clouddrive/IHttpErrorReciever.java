package com.zalrolix.fplib.workflow.selectphoto.clouddrive;

/**
 * Told when a cloud-drive request gets an HTTP error.
 */
public interface IHttpErrorReciever {
    void OnHttpError(int code, String message);
}
