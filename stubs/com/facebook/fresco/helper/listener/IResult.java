// Stands in for fresco-helper's com.facebook.fresco.helper.listener.IResult (not served): receives a loaded result.
package com.facebook.fresco.helper.listener;

public interface IResult<T> {
    void onResult(T result);
}
