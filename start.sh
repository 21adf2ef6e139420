#!/bin/bash
# Starts the app under Robolectric (its host here) with the backend stand-in and prints its screens.
cd "$(dirname "$0")" && mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
