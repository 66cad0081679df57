#!/usr/bin/env bash
# Puts React Native's own Java into the local Maven repository, for the React Native modules and screens to compile
# against: the npm package react-native 0.63.4 ships its Android AAR and pom as a Maven repository (package/android/);
# the AAR's classes.jar goes beside them as the jar that javac reads.
set -euo pipefail
V=0.63.4
REPO=${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}
D=$REPO/com/facebook/react/react-native/$V
[ -f "$D/react-native-$V.jar" ] && exit 0
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
(cd "$T" && npm pack -q react-native@$V >/dev/null && tar xzf react-native-$V.tgz package/android)
mkdir -p "$D"
cp "$T"/package/android/com/facebook/react/react-native/$V/react-native-$V.{aar,pom} "$D"/
unzip -p "$D/react-native-$V.aar" classes.jar > "$D/react-native-$V.jar"
