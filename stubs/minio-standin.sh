#!/usr/bin/env bash
# MinIO stand-in, not MinIO: the moto S3 server that ships on this machine, serving S3 on
# 127.0.0.1:9000 with any access key and secret. It stores buckets, objects and bucket policies;
# it enforces no policy and checks no signature.
#   bash stubs/minio-standin.sh            serves in the foreground until stopped (Ctrl-C)
#   bash stubs/minio-standin.sh CMD...     serves while CMD runs, then stops; exits with CMD's status
[ $# -eq 0 ] && exec moto_server -H 127.0.0.1 -p 9000
moto_server -H 127.0.0.1 -p 9000 >/dev/null 2>&1 &
trap "kill $! 2>/dev/null" EXIT
for _ in $(seq 100); do (echo >/dev/tcp/127.0.0.1/9000) 2>/dev/null && break; sleep 0.1; done
"$@"
