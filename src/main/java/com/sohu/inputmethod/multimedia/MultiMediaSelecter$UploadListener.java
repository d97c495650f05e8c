/*
 * Empty marker interface for upload listeners; ImageSendView implements it.
 */
package com.sohu.inputmethod.multimedia;

import java.util.EventListener;

public interface MultiMediaSelecter$UploadListener extends EventListener {
}
