#!/bin/sh
# Builds the stand-ins for the app's native libraries (stubs/jni/*.c) into target/native/ of the
# repository: libsimeji_ime.so, libsimeji_emoji.so and the empty libgnustl_shared.so, for the
# machine's own architecture (x86_64 or arm64). The JDK's headers come from $JAVA_HOME, else from
# the JDK of the javac on the PATH. Usage: sh stubs/jni/build.sh
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
out="$root/target/native"

jdk="$JAVA_HOME"
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    javac_path=$(command -v javac || true)
    if [ -n "$javac_path" ]; then
        jdk=$(dirname "$(dirname "$(readlink -f "$javac_path")")")
    fi
fi
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    echo "build.sh: no JDK headers (include/jni.h) under \$JAVA_HOME or the javac's JDK" >&2
    exit 1
fi
cc=${CC:-gcc}
mkdir -p "$out"
flags="-shared -fPIC -O2 -pthread -Wall -I$jdk/include -I$jdk/include/linux"
$cc $flags -o "$out/libsimeji_ime.so" "$here/simeji_ime.c" -lm
$cc $flags -o "$out/libsimeji_emoji.so" "$here/simeji_emoji.c"
$cc $flags -o "$out/libgnustl_shared.so" "$here/gnustl_shared.c"
echo "native stand-ins built in $out"
