/*
 * Callback for social searches that holds a caller-supplied post list and receives each request's
 * posts, an ApiError, or both.
 */
package com.teldelor.demo.models.social;

import com.teldelor.demo.tools.ApiError;

import java.util.List;

public abstract class SocialRequestListener {
    public final List<SocialPost> list;
    public SocialRequestListener(List<SocialPost> list) {
        this.list = list;
    }
    public abstract void callBack(List<SocialPost> posts, ApiError error);
}
