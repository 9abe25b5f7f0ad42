#!/bin/bash
# Compiles the whole tree with build-exclude.txt ignored and prints every error with its file,
# Kotlin and Java alike: one Kotlin pass (kotlinc reads the Java sources too; kapt first writes Java
# stubs of the Kotlin classes), then one javac pass with the Kotlin compile skipped, which sees the
# Kotlin classes through those stubs. Output: $BUILD_DIR/whole-tree-errors.txt, one "file:line: message" a line.
# Usage: scripts/whole-tree-errors.sh [path-prefix]   (prefix filters the listing, e.g. .../events/)
cd "$(dirname "$0")/.."
# BUILD_DIR (default target) lets several people run this at once, each in a build folder of their own.
D=${BUILD_DIR:-target}; mkdir -p $D; D=$(realpath $D); out=$D/whole-tree-errors.txt
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx3g}"
rm -rf $D/kaptStubs; mvn -B -Dbuild.dir=$D -Dwhole.tree=1 -Dkapt.phase=process-sources -Dmaven.main.skip=true compile > $D/whole-kotlin.log 2>&1
mvn -B -Dbuild.dir=$D -Dwhole.tree=1 -Dkotlin.phase=none -Dkapt.stubs.dir=$D/kaptStubs/compile -Dcompile.failOnError=false compile > $D/whole-java.log 2>&1
B="$D/build-src/"
{
  grep -E '^\[ERROR\] (file://)?/.*\.kt' $D/whole-kotlin.log | sed -E 's#^\[ERROR\] (file://)?##; s#:\[([0-9]+),[0-9]+\] #:\1: #; s#: \(([0-9]+), [0-9]+\) #:\1: #'
  awk '/^\[(ERROR|WARNING)\] \/.*\.java:\[[0-9]+,[0-9]+\]/ { if (e) print e; e=$0; next }
       e && /^  symbol: / { sub(/^  symbol: +/, ""); e = e " [" $0 "]"; next }
       { if (e) print e; e="" } END { if (e) print e }' $D/whole-java.log | grep -v ' warning: ' \
    | sed -E 's#^\[(ERROR|WARNING)\] ##; s#:\[([0-9]+),[0-9]+\] #:\1: #'
} | grep -v "^$D/kaptStubs/" | sed "s#^$B##" | sort -t: -k1,1 -k2,2n | uniq > $out
if [ -n "$1" ]; then grep -F "$1" $out; else cat $out; fi
echo "== $(wc -l < $out) errors in $(cut -d: -f1 $out | sort -u | wc -l) files (all: $out)" >&2
