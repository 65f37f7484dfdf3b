/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garderen.common.client.bob;

class BobConnectionClosure {}
