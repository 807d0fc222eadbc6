// Stand-in for Firebase Auth's AuthResult: the result of a successful sign-in (no members needed).
package com.google.firebase.auth;

public interface AuthResult {
}
