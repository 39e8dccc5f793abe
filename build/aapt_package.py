#!/usr/bin/env python3
"""Links the app's resources (src/main/res, src/main/assets, src/main/AndroidManifest.xml) with those of its
libraries (libs/target/aar-res, made by prepare_libs.py) through Debian's aapt v1 against Debian's
framework-res.apk: writes R.java for the app and every library package, the resource apk that Robolectric
reads, and the test config that points Robolectric at both."""
import os, subprocess, sys

root, target = sys.argv[1], sys.argv[2]
main = os.path.join(root, 'src', 'main')
manifest = os.path.join(main, 'AndroidManifest.xml')
lib_res = os.path.join(root, 'libs', 'target', 'aar-res')
gen = os.path.join(target, 'generated-sources', 'r')
apk = os.path.join(target, 'resources.ap_')
os.makedirs(gen, exist_ok=True)

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen, '-F', apk,
       '-S', os.path.join(main, 'res')]
packages = []
for lib in sorted(os.listdir(lib_res)):
    cmd += ['-S', os.path.join(lib_res, lib, 'res')]
    package = open(os.path.join(lib_res, lib, 'package')).read().strip()
    if package not in packages:
        packages.append(package)
cmd += ['--extra-packages', ':'.join(packages)]
if os.path.isdir(os.path.join(main, 'assets')):
    cmd += ['-A', os.path.join(main, 'assets')]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.valrebex.suji\n'
            % (os.path.abspath(apk), os.path.abspath(manifest)))
