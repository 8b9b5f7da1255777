// Stand-in for Reservoir (com.anupcowkur.reservoir): callback of Reservoir.getAsync, called on the main thread.
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {

    void onSuccess(T object);

    void onFailure(Exception e);
}
