/*
 * Runs groups of asynchronous works one group after another. A group starts all its works at once,
 * and each work reports through finish, which hands the result to its chained next work or, at the
 * chain's end, to its group. Once every work in a group has finished successfully the next group
 * runs, and the last group, appended by the constructor, calls successHandler. A failed result
 * goes to the flow's errorHandler instead.
 */
package com.calrolin.framework.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Workflow {
	
	/**
	 * Code 0 means success; createError uses -1, and any other code counts as failure.
	 */
	public static class Result{
		final public int code;
		final public Object obj;
		public Result(int code,Object obj)
		{ this.code = code; this.obj = obj; }
		
		public static Result createSuccess(){ return new Result(0,null); }
		public static Result createSuccess(Object o){ return new Result(0,o); }
		public static Result createError(Object o){ return new Result(-1,o); }
		
		public boolean isSuccess(){ return code==0; }
	}
	
	

	public static abstract class Work{
		final public String workid;
		public WorkGroup father = null;
		
		/**
		 * Once set, runMe skips run and replays this result, so running the flow again does not
		 * redo successful work.
		 */
		private Result savedResult = null;
		private Work next = null;
		
		public Work(String workid)
		{ this.workid = workid; }
		
		public abstract void run(Result cmd);
		public void runMe(Result cmd){
			if(savedResult != null)
				this.finish(savedResult);
			else
				this.run(cmd);
		}
		public Work addNext(Work k){
			// Only a work with the same workid is appended; any other is ignored, and the chain
			// grows at its tail by recursion.
			if(k.workid.equals(workid))
			{
				if(next==null)
					next = k;
				else next.addNext(k);
			}
			return this;
		}
		
		
		public void finish(Object obj){ finish(Result.createSuccess(obj));}
		public void finish(Result r){
			// Failed results are not kept, so the work runs again on its next runMe.
			if(r.isSuccess()) savedResult = r;
			
			
			if(next != null)
			{
				// The next work takes this work's group so that the end of the chain reports to
				// the right group.
				this.next.setFatherGroup(father);
				this.next.runMe(r);
			}else if(father != null)
				this.father.finish(this, r);
		}
		
		protected void setFatherGroup(WorkGroup k) { this.father = k;}
	}
	
	public static class WorkGroup{
		private static final int WORK_STATUS_START = 1;
		private static final int WORK_STATUS_RUNNING = 2;
		private static final int WORK_STATUS_CHECKING = 3;
		private static final int WORK_STATUS_FINISH = 4;
		
		private List<Work> works = new ArrayList<Work>();
		private Map<String,Integer> workstatus = new HashMap<String,Integer>();
		private WorkGroup nextGroup = null;
		private Workflow father = null;
		
		public WorkGroup(Work...subworks){
			for(Work k : subworks)
			{
				k.setFatherGroup(this);
				works.add(k);
				workstatus.put(k.workid, WORK_STATUS_START);
			}
		}

		protected void setFatherFlow(Workflow f) {
			father = f;
		}
		

		protected void run(Result cmd){
			// Every work is marked running first, so that a work replaying its saved result
			// cannot find the group finished from an earlier run.
			for(Work k : works)
				workstatus.put(k.workid, WORK_STATUS_RUNNING);
			for(Work k : works)
			{
				L.getDefault().debug("run work:"+k.workid);
				k.runMe(cmd);
			}
		}
		/**
		 * The next group receives nextBegin's result as input, not the result of the work that
		 * just finished.
		 */
		protected void finish(Work k,Result cmd){
			if(cmd.isSuccess())
			{
				workstatus.put(k.workid, WORK_STATUS_CHECKING);
				check(k.workid, cmd);
				workstatus.put(k.workid, WORK_STATUS_FINISH);
				L.getDefault().debug("finish work:"+k.workid);
				if(isAllFinish() && nextGroup != null)
					nextGroup.run(nextBegin());
			}else{
				// The failed work stays RUNNING, so isAllFinish stays false and the next group is
				// not started from this group.
				if(father != null) father.errorHandler(cmd);
			}
		}
		public Result check(String workid,Result r){
			return Result.createSuccess();
		}
		public Result nextBegin(){
			return Result.createSuccess();
		}
		
		
		private boolean isAllFinish(){
			for(Work w : works)
				if(workstatus.get(w.workid)!=WORK_STATUS_FINISH)return false;
			return true;
		}
		/**
		 * Appends to the end of the group chain by recursion.
		 */
		protected void addNext(WorkGroup group){
			if(nextGroup == null)
				nextGroup = group;
			else nextGroup.addNext(group);
		}
	
	}
	
	public Workflow(WorkGroup... groups)
	{
		for(WorkGroup k: groups)
		{ k.setFatherFlow(this);addWorkGroup(k); }
		// tailGroup is already built here, since field initializers run before the constructor
		// body.
		addWorkGroup(tailGroup);
	}
	private WorkGroup first = null;
	/**
	 * Its work passes the incoming result, which comes from the previous group's nextBegin, to
	 * successHandler and never calls finish.
	 */
	private WorkGroup tailGroup = new WorkGroup(new Work("work_tailfinish") {
		@Override
		public void run(Result r) {
			successHandler(r);
		}
	});
	
	public void addWorkGroup(WorkGroup k)
	{
		if(first == null)
			first = k;
		else{
			first.addNext(k);
		}
	}
	
	/**
	 * Empty hooks that subclasses override to react to failure and completion.
	 */
	protected void errorHandler(Result r){};
	protected void successHandler(Result r){};
	
	/**
	 * With no groups given, first is tailGroup, so run goes straight to successHandler with cmd.
	 */
	public void run(Result cmd){ first.run(cmd); }
	public void run(){ run(Result.createSuccess());}
	public void run(Object cmd){ run(Result.createSuccess(cmd)); }
	
}
