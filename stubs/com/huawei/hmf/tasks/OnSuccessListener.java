// Stand-in for Huawei HMF tasks' OnSuccessListener.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
