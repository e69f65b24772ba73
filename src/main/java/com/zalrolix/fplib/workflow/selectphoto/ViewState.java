/*
 * Three plain constants with no fields or behaviour of their own.
 */
package com.zalrolix.fplib.workflow.selectphoto;

public enum ViewState {
    Unknown, Login, PhotoList
}
