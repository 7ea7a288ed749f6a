/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanefen.sight.view.stub;

public class ProgressStub {
}
