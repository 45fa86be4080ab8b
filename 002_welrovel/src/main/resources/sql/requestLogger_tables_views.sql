CREATE TABLE IF NOT EXISTS rl_request_log (
	request_id VARCHAR(64) NOT NULL,
	reffer_url VARCHAR(2048),
	request_url VARCHAR(2048),
	request_uri VARCHAR(2048),
	query_string TEXT,
	request_header_json TEXT,
	request_params_json TEXT,
	request_date_time DATETIME(3),
	response_date_time DATETIME(3),
	response_code VARCHAR(16),
	residence_time BIGINT,
	terminal_type INT,
	session_id VARCHAR(128),
	os_name VARCHAR(128),
	visitor_id VARCHAR(128),
	KEY idx_rl_request_log_request_id (request_id)
);

CREATE TABLE IF NOT EXISTS rl_request_log_extra (
	request_id VARCHAR(64) NOT NULL,
	residence_time BIGINT,
	visitor_id VARCHAR(128),
	create_time DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	KEY idx_rl_request_log_extra_request_id (request_id)
);
