#!/bin/bash
# Usage (from the checkout's root): [EXTRA=listfile] [SCAFFOLD=dir] scripts/fixpoint.sh [--apply]
# Compiles everything in src/main/java + stubs + generated R with kotlinc then javac, repeatedly,
# dropping files that fail, until what is left compiles. Prints the files that failed (with their
# errors in /tmp/fixpoint-<checkout folder>/). With --apply, first-commit files that fail are moved back to
# src/pending/java with git mv; files added since the first commit are never moved (fix them).
set -u
root=$(pwd); w=/tmp/fixpoint-$(basename "$root"); rm -rf $w; mkdir -p $w
mvn -q -B -o generate-sources >/dev/null 2>&1 || mvn -q -B generate-sources >/dev/null 2>&1 || { echo "generate-sources failed"; exit 1; }
mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=$w/cp0.txt -Dmdep.includeScope=compile >/dev/null 2>&1
# keep the compile class path only (no test jars)
tr ':' '\n' < $w/cp0.txt | grep -vE '/org/robolectric/(robolectric|annotations|junit|pluginapi|resources|sandbox|shadowapi|utils|utils-reflector|plugins-|shadows-|nativeruntime)|testparameterinjector|/junit/|hamcrest|bouncycastle|/auto/|asm|conscrypt|sqlite4java|guava/guava|protobuf|icu4j|jsr305|checker|error_prone|j2objc|failureaccess|androidx/test' | paste -sd: - > $w/cp.txt
# a copy of target/classes (the unpacked AAR classes), so a build running meanwhile cannot pull it away
cp -r target/classes $w/tclasses
CP="$w/tclasses:$(cat $w/cp.txt)"
# kotlinc from Maven's kotlin-compiler-embeddable (the version the pom uses)
kv=1.9.24; m2=$HOME/.m2/repository
for a in org.jetbrains.kotlin:kotlin-compiler-embeddable:$kv org.jetbrains.kotlin:kotlin-daemon-embeddable:$kv \
         org.jetbrains.kotlin:kotlin-script-runtime:$kv org.jetbrains.kotlin:kotlin-reflect:1.6.10 \
         org.jetbrains.intellij.deps:trove4j:1.0.20200330 org.jetbrains:annotations:13.0; do
  mvn -q -B dependency:get -Dartifact=$a -Dtransitive=false >/dev/null 2>&1
done
KCP=$m2/org/jetbrains/kotlin/kotlin-compiler-embeddable/$kv/kotlin-compiler-embeddable-$kv.jar:$m2/org/jetbrains/kotlin/kotlin-stdlib/$kv/kotlin-stdlib-$kv.jar:$m2/org/jetbrains/annotations/13.0/annotations-13.0.jar:$m2/org/jetbrains/kotlin/kotlin-script-runtime/$kv/kotlin-script-runtime-$kv.jar:$m2/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$m2/org/jetbrains/kotlin/kotlin-daemon-embeddable/$kv/kotlin-daemon-embeddable-$kv.jar:$m2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar
# EXTRA=file listing pending files/folders to try as well; SCAFFOLD=folder of temporary sources
# (always compiled, never reported or moved, never committed).
find src/main/java stubs ${EXTRA:+$(cat "$EXTRA")} -name '*.java' 2>/dev/null | sort -u > $w/java.txt
find src/main/java stubs ${EXTRA:+$(cat "$EXTRA")} -name '*.kt' 2>/dev/null | sort -u > $w/kt.txt
find ${SCAFFOLD:-/nonexistent} -name '*.java' -o -name '*.kt' 2>/dev/null | grep . > $w/scaffold.txt || : > $w/scaffold.txt
if [ -s $w/scaffold.txt ]; then
  # a scaffold class replaces the pending or main file of the same path
  while read s; do rel=${s#$SCAFFOLD/}; grep -vxE "src/(pending|main)/java/$rel" $w/java.txt > $w/n; mv $w/n $w/java.txt; done < $w/scaffold.txt
fi
find target/generated-sources/r -name '*.java' > $w/rsrc.txt
: > $w/failed.txt
for i in $(seq 1 80); do
  rm -rf $w/kout $w/out; mkdir -p $w/kout $w/out
  if [ -s $w/kt.txt ]; then
    java -Xmx${KXMX:-4g} -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -Xnullability-annotations=@android.annotation:ignore -no-stdlib -no-reflect -jvm-target 17 \
      -cp "$CP:/root/.m2/repository/org/jetbrains/kotlin/kotlin-stdlib/1.9.24/kotlin-stdlib-1.9.24.jar" -d $w/kout \
      $(cat $w/kt.txt $w/java.txt $w/rsrc.txt $w/scaffold.txt) > $w/kerr.txt 2>&1; krc=$?
    # a global error (e.g. unresolved supertypes) stops kotlinc for all files: drop the files it names
    if grep -q '^error:\|^[^s].*: error:' $w/kerr.txt && ! grep -q 'unresolved supertypes' $w/kerr.txt && ! grep -qE '^(src/main/java|src/pending/java|stubs)/[^:]+\.kt' $w/kerr.txt; then echo "kotlinc failed globally:"; grep 'error' $w/kerr.txt | head; exit 1; fi
  fi
  kbad=$(grep -oE '^(src/main/java|src/pending/java|stubs)/[^:]+\.kt' $w/kerr.txt 2>/dev/null | sort -u)
  kn=$(echo "$kbad" | grep -c .)
  if [ "$kn" != 0 ]; then echo "$kbad" >> $w/failed.txt; cat $w/kerr.txt >> $w/errors.txt; grep -vxF -f <(echo "$kbad") $w/kt.txt > $w/n; mv $w/n $w/kt.txt; fi
  # Java classes whose supertypes kotlinc cannot resolve stop its output: drop their files too
  # (a nested class is looked up by its outer class's file)
  sbad=$(sed -n 's/^    class \([^,]*\), unresolved supertypes.*/\1/p' $w/kerr.txt | while read c; do
    c=$(echo "$c" | tr . /); while [ -n "$c" ]; do m=$(grep -F "/$c." $w/java.txt $w/kt.txt | cut -d: -f2); [ -n "$m" ] && { echo "$m"; break; }; [ "$c" = "${c%/*}" ] && break; c=${c%/*}; done; done | sort -u)
  if [ -n "$sbad" ]; then echo "$sbad" >> $w/failed.txt; cat $w/kerr.txt >> $w/errors.txt
    for l in java kt; do grep -vxF -f <(echo "$sbad") $w/$l.txt > $w/n; mv $w/n $w/$l.txt; done; fi
  # javac only counts once kotlinc has compiled all that is left (else its errors are kotlinc's)
  [ "$kn" != 0 ] || [ -n "$sbad" ] && continue
  if grep -q 'error:' $w/kerr.txt || [ "${krc:-0}" != 0 ]; then echo "kotlinc failed on something no file is named for:"; grep -iA2 'error\|exception' $w/kerr.txt | head -20; exit 1; fi
  javac -nowarn -Xmaxerrs 100000 -proc:none -d $w/out -cp "$w/kout:$CP" @$w/java.txt @$w/rsrc.txt @$w/scaffold.txt > $w/err.txt 2>&1
  jbad=$(grep -oE '^(src/main/java|src/pending/java|stubs)/[^:]+\.java' $w/err.txt | sort -u)
  jn=$(echo "$jbad" | grep -c .)
  if [ "$jn" != 0 ]; then echo "$jbad" >> $w/failed.txt; cat $w/err.txt >> $w/errors.txt; grep -vxF -f <(echo "$jbad") $w/java.txt > $w/n; mv $w/n $w/java.txt; fi
  [ "$kn" = 0 ] && [ "$jn" = 0 ] && break
done
sort -u $w/failed.txt -o $w/failed.txt
cat $w/java.txt $w/kt.txt | grep '^src/pending/' > $w/pending-ok.txt
echo "pending files that compile: $(wc -l < $w/pending-ok.txt) (list: $w/pending-ok.txt)"
echo "compiling: $(cat $w/java.txt $w/kt.txt | wc -l) files; failing: $(wc -l < $w/failed.txt) (list: $w/failed.txt, errors: $w/errors.txt)"
cat $w/failed.txt
if [ "${1:-}" = "--apply" ]; then
  first=$(git rev-list --max-parents=0 HEAD | tail -1)
  while read f; do
    [ -z "$f" ] && continue
    case "$f" in stubs/*) continue;; esac
    case "$f" in src/pending/*) continue;; esac
    rel=${f#src/main/java/}
    if git cat-file -e "$first:src/main/java/$rel" 2>/dev/null; then
      mkdir -p "src/pending/java/$(dirname "$rel")"; git mv "$f" "src/pending/java/$rel" && echo "moved back: $rel"
    else echo "NOT moved (new file, fix it): $f"; fi
  done < $w/failed.txt
fi
