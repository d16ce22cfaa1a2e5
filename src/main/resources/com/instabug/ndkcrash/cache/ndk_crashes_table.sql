CREATE TABLE IF NOT EXISTS ndk_crashes_table (
    session_id TEXT PRIMARY KEY,
    crash_stack_trace TEXT,
    state_file TEXT,
    sync_state INTEGER DEFAULT 0,
    temp_server_token TEXT,
    uuid TEXT
)
