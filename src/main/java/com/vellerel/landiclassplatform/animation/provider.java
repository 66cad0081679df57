/*
 * Declares an empty public interface with no methods or constants.
 */
package com.vellerel.landiclassplatform.animation;

public interface provider {
    
}
