#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt, the ids pinned to the values in R.java.
# Usage: aapt.sh <build dir> <library res dir>...
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1; shift
framework=/usr/share/android-framework-res/framework-res.apk
gen=$out/generated-res
rjava=src/main/java/com/example/horusch/R.java
libs=(); for r in "$@"; do libs+=(-S "$r"); done
package() {
	aapt package -m -f -M src/main/AndroidManifest.xml -S src/main/res "$@" "${libs[@]}" --auto-add-overlay \
		-I "$framework" --extra-packages in.srain.cube.views.ptr:com.handmark.pulltorefresh.library
}
rm -rf "$gen" "$out/aapt"; mkdir -p "$gen/values" "$out/aapt/symbols" "$out/aapt/r" "$out/generated-sources/r"
# First pass: list the symbols that the resources declare.
package -J "$out/aapt/symbols" --output-text-symbols "$out/aapt/symbols" >/dev/null
# public.xml gives each symbol its value in R.java; a symbol that R.java lacks fails the build.
awk -v rtxt="$out/aapt/symbols/R.txt" '
	/static final class/ { type = $5 }
	/static final int / { v = $NF; sub(/;/, "", v); name = $5; val[type " " name] = v }
	END {
		print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"
		while ((getline line < rtxt) > 0) {
			split(line, f, " ")
			if (f[1] != "int" || f[2] == "styleable") continue
			key = f[2] " " f[3]
			if (!(key in val)) { print "R.java lacks " key > "/dev/stderr"; bad = 1; continue }
			if (f[2] == "id") print "\t<item type=\"id\" name=\"" f[3] "\"/>"
			printf "\t<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", f[2], f[3], val[key]
		}
		print "</resources>"
		exit bad
	}' "$rjava" > "$gen/values/public.xml"
# Second pass: the resource package, and the R classes of the two libraries.
package -S "$gen" -F "$out/resources.ap_" -J "$out/aapt/r"
for p in in/srain/cube/views/ptr com/handmark/pulltorefresh/library; do
	mkdir -p "$out/generated-sources/r/$p"
	cp "$out/aapt/r/$p/R.java" "$out/generated-sources/r/$p/R.java"
done
