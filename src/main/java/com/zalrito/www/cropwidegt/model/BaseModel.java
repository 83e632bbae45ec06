/*
 * Abstract base that requires model subclasses to be both Serializable and Parcelable.
 */
package com.zalrito.www.cropwidegt.model;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class BaseModel implements Serializable, Parcelable{

}
