/*
 * Holds one course's paging figures and per-user lists for display: the course id, its media
 * names, the users, and a string array of schedule status for each user. Callers set totalUsers
 * and, if needed, pageSize. getTotalPage derives the page count from those two on every call.
 */
package com.talraren.domain;

import java.io.Serializable;
import java.util.List;

public class AtlasModel implements Serializable{
	private Long courseid;//课程id
	private List<String> coursemedia;
	private int totalUsers;
	private int pageSize = 10;
	private int totalPage;
	private List<String> users;//课程所有的用户
	private List<String[]> status;//课程用户的时间安排情况
	
	
	
	
	public int getTotalUsers() {
		return totalUsers;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getTotalPage() {
		// Ceiling division: 25 users at 10 per page give (25 + 9) / 10 = 3 pages. pageSize must be
		// non-zero for this division.
		totalPage =(totalUsers + pageSize - 1) / pageSize;
		return totalPage;
	}
	public void setTotalUsers(int totalUsers) {
		this.totalUsers = totalUsers;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public Long getCourseid() {
		return courseid;
	}
	public void setCourseid(Long courseid) {
		this.courseid = courseid;
	}
	public List<String> getCoursemedia() {
		return coursemedia;
	}
	public void setCoursemedia(List<String> coursemedia) {
		this.coursemedia = coursemedia;
	}
	public List<String> getUsers() {
		return users;
	}
	public void setUsers(List<String> users) {
		this.users = users;
	}
	public List<String[]> getStatus() {
		return status;
	}
	public void setStatus(List<String[]> status) {
		this.status = status;
	}
	
}
