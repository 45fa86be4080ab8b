DROP EVENT IF EXISTS ev_rl_copy_extra_infos;
DROP PROCEDURE IF EXISTS pr_rl_copy_extra_infos;
DELIMITER $$
CREATE PROCEDURE pr_rl_copy_extra_infos()
BEGIN
	UPDATE rl_request_log l
		INNER JOIN rl_request_log_extra e ON e.request_id = l.request_id
	SET l.residence_time = e.residence_time, l.visitor_id = e.visitor_id;
END $$
DELIMITER ;
CREATE EVENT ev_rl_copy_extra_infos ON SCHEDULE EVERY 1 MINUTE DO CALL pr_rl_copy_extra_infos();
