// Stand-in for flickrj-android (com.googlecode.flickrjandroid:flickrj-android, not served): one
// named parameter of a Flickr API request.
package com.googlecode.flickrjandroid;

public class Parameter {
    private final String name;
    private final Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
